// Stand-in for the host's message type (com.gifork commons), which is not available here:
// what the host hands to a service it executes.
package com.gifork.commons.data;

public interface IRawData {
}
