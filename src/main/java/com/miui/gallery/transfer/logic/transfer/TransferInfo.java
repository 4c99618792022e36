/*
 * Mutable holder for one snapshot of transfer state. It carries the state type, the file counts,
 * cloud data totals and account details, and the service and notifications read its public fields
 * directly.
 */
package com.miui.gallery.transfer.logic.transfer;

public class TransferInfo {
    /**
     * 153 stays in place only when the copy constructor gets null. The other constructors
     * overwrite it.
     */
    public int type = 153;
    public int successCount;
    public int failCount;
    public int allCount;
    public long cloudDataSize = 0;
    public long cloudImageNum = 0;
    public long cloudVideoNum = 0;
    public String googleEmail = "";
    public String msg;
    public String transferDeadline = "";

    /**
     * Takes the starting type from TransferSyncHelper instead of the field default.
     */
    public TransferInfo() {
        this.type = TransferSyncHelper.getDefaultTransferType();
    }

    public TransferInfo(int type) {
        this.type = type;
    }

    /**
     * Field-by-field copy. Given null, the new object keeps the field defaults: type 153, zero
     * counts and empty strings.
     */
    public TransferInfo(TransferInfo info) {
        if (info == null)
            return;

        this.type = info.type;

        this.successCount = info.successCount;
        this.failCount = info.failCount;
        this.allCount = info.allCount;

        this.cloudDataSize = info.cloudDataSize;
        this.cloudImageNum = info.cloudImageNum;
        this.cloudVideoNum = info.cloudVideoNum;

        this.googleEmail = info.googleEmail;

        this.msg = info.msg;

        this.transferDeadline = info.transferDeadline;
    }

    @Override
    public String toString() {
        // Log form; transferDeadline is not included.
        return "TransferInfo{" +
                "type=" + type +
                ", successCount=" + successCount +
                ", failCount=" + failCount +
                ", allCount=" + allCount +
                ", cloudDataSize=" + cloudDataSize +
                ", cloudImageNum=" + cloudImageNum +
                ", cloudVideoNum=" + cloudVideoNum +
                ", googleEmail='" + googleEmail + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
