/*
 * Holds one theme as a plain bean: the columns read from and written to the theme table, plus a
 * download state that is kept only in memory.
 */
package mineren.lockscreen.smart.datamodel;

/**
 * One row of rma_table_theme_detail, with the state of its download while it runs.
 */
public class Theme_Detail_Item {

    /**
     * QUEUED, then DOWNLOADING, then COMPLETE; the download tasks set the last two.
     */
    public enum DownloadState {
        QUEUED,
        DOWNLOADING,
        COMPLETE
    }

    private int theme_id;
    private String theme_layout;
    private String theme_url;
    /**
     * The downloaded image bytes, stored in the theme_back column.
     */
    private byte[] theme_back;
    private String display_image;
    private int category_id;
    /**
     * select_flag and download_flag are stored as 0 or 1 integers; GetDataService inserts both as
     * 0.
     */
    private int select_flag;
    private int download_flag;
    /**
     * This is set through setDownloadState only and is not written to the database.
     */
    private DownloadState downloadState;

    public int getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public String getTheme_layout() {
        return theme_layout;
    }

    public void setTheme_layout(String theme_layout) {
        this.theme_layout = theme_layout;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public void setTheme_url(String theme_url) {
        this.theme_url = theme_url;
    }

    public byte[] getTheme_back() {
        return theme_back;
    }

    public void setTheme_back(byte[] theme_back) {
        this.theme_back = theme_back;
    }

    public String getDisplay_image() {
        return display_image;
    }

    public void setDisplay_image(String display_image) {
        this.display_image = display_image;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getSelect_flag() {
        return select_flag;
    }

    public void setSelect_flag(int select_flag) {
        this.select_flag = select_flag;
    }

    public int getDownload_flag() {
        return download_flag;
    }

    public void setDownload_flag(int download_flag) {
        this.download_flag = download_flag;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }
}
