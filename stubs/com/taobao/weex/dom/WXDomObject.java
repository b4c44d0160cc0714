// Stand-in for the Weex engine's DOM node of a component; the components here read nothing from it.
package com.taobao.weex.dom;

public class WXDomObject {
}
