// Stand-in for the Baidu location SDK's LocationClientOption: the report interval.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    // The stand-in reports Android's coordinates as they are, whatever type is asked for.
    public void setCoorType(String coorType) {
    }

    // Below 1000 ms the client reports once per start, as the SDK does.
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
