/*
 * Notified when the page has been asked to open its bottom sheet.
 */
package au.com.welvavan.evie.Models.jsbridge;

public interface SheetListener {

    void onSheetOpened();
}
