/*
 * Runnable that DynDnsUpdater runs on its own thread to put the device's Wi-Fi address into
 * currentIp, or leave it empty when there is none. It always hands over to checkIpChange
 * afterwards, even after an error.
 */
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
                updater.currentIp = NetworkUtils.getWifiIpAddress(updater.context).getHostAddress();
            else
                updater.currentIp = "";
        }
        catch(Exception exception)
        {
        	updater.sendErrorBroadcast("Error getting local IP: " + exception.getMessage(), "");
        }
        updater.checkIpChange();
    }
}
