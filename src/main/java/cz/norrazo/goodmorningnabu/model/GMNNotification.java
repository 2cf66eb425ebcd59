/*
 * Holds one notification's title, text and icon resource id as public fields filled by the
 * constructor.
 */
package cz.norrazo.goodmorningnabu.model;

/**
 * One notification waiting in Alarm's queue.
 */
public class GMNNotification {
    public String title;
    public String info;
    public int icon_res_id;

    public GMNNotification(String title, String info, int icon_res_id) {
        this.title = title;
        this.info = info;
        this.icon_res_id = icon_res_id;
    }
}
