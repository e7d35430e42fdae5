// Stand-in for the recording library's record types (com.gifork commons), which is not available here.
package com.gifork.commons.playback;

public enum RecordType {
	CDB, PLI, CFG, TPC, PROPERTY, SNET_MAP, TCA, TCT, TRK, HDI, SCA
}
