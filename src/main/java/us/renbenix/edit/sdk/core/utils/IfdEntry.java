package us.renbenix.edit.sdk.core.utils;

import java.util.List;

class IfdEntry {
	int tag = -1;
	int type = -1;
	int count = -1;
	int length = -1;
	byte[] inlineValue = null;  // value stored in the entry itself
	byte[] value = null;  // value stored after the IFD
	List subEntries = null; // entries of a sub IFD
}
