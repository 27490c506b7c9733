/*
 * Plain data holder with a getter and setter per field; each method reads or writes only its own
 * field and nothing is checked or converted.
 */
package com.tallarel.supermarket.eneity;

public class Popup {
    private String bannerid;
    private String bannerimage;
    private String bannerurl;
    /**
     * The two int fields default to 0 when never set, while the String fields default to null.
     */
    private int bannersort;
    private int pop_type;
    private String pop_id;
    public String getPop_id() {
        return pop_id;
    }

    public void setPop_id(String pop_id) {
        this.pop_id = pop_id;
    }


    private String branneritemid;

    public String getBannerid() {
        return bannerid;
    }

    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }

    public String getBannerimage() {
        return bannerimage;
    }

    public void setBannerimage(String bannerimage) {
        this.bannerimage = bannerimage;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }

    public String getBranneritemid() {
        return branneritemid;
    }

    public void setBranneritemid(String branneritemid) {
        this.branneritemid = branneritemid;
    }

    public int getBannersort() {
        return bannersort;
    }

    public void setBannersort(int bannersort) {
        this.bannersort = bannersort;
    }


    public int getPop_type() {
        return pop_type;
    }

    public void setPop_type(int pop_type) {
        this.pop_type = pop_type;
    }
}
