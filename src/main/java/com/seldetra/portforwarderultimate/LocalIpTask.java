package com.seldetra.portforwarderultimate;

final class LocalIpTask implements Runnable
{

    final DynDnsUpdater updater;

    LocalIpTask(DynDnsUpdater updater)
    {
    	this.updater = updater;
    }

    @Override
    public final void run()
    {
        try
        {
            if(NetworkUtils.getWifiIpAddress(updater.context) != null)
                updater.currentIp = NetworkUtils.getWifiIpAddress(updater.context).getHostAddress().toString();
            else
                updater.currentIp = "";
        }
        catch(Exception exception)
        {
        	updater.sendErrorBroadcast((new StringBuilder("Error getting local IP: ")).append(exception.getMessage()).toString(), "");
        }
        updater.checkIpChange();
    }
}
