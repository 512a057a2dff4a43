// Stand-in for the Tencent location search result base type.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
