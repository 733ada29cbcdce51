/*
 * Stand-in for barcodescanner's zbar Result (see ZBarScannerView): the decoded text of one scan.
 */
package me.dm7.barcodescanner.zbar;

public class Result {
    private String mContents;

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }
}
