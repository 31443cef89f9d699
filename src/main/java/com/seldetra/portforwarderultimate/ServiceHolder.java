package com.seldetra.portforwarderultimate;

public final class ServiceHolder {
    ViewFactory service = new ViewFactory();
}
