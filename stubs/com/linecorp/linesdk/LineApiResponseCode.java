// Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
package com.linecorp.linesdk;

public enum LineApiResponseCode { SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR }
