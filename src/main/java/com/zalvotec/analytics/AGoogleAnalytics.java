/*
 * An empty package-private class that declares no members.
 */
package com.zalvotec.analytics;

class AGoogleAnalytics {
}
