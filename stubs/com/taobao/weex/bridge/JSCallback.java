// Stand-in for Weex's JSCallback (Weex is not served here): only the member that MainActivity
// calls. The script page that opens the scanner hands an implementation in.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
