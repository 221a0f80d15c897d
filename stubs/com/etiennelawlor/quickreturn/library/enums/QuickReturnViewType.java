// Stand-in for com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType (QuickReturn library, not
// served by Maven Central). Written from the project's callers: which view returns on scroll; they use
// only a header.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    HEADER
}
