/*
 * Lazily creates one shared manager that builds popup windows, links them with setNext and shows
 * only the head of each chain. showPopups builds the full launch chain each call from the context
 * stored by setContext, so setContext must come first. The notice, ad and promo windows are kept
 * in fields, so refreshPopups can restart a shorter tail of that chain. Which tail it uses depends
 * on the two flags set beforehand. showOrderSuccessPopup shows a separate window on its own.
 */
package com.tm.uone.popwindow;

import android.content.Context;

/**
 * Keeps the popup chain shown at launch, plus the popups that refreshPopups and showOrderSuccessPopup
 * create on first use and then reuse.
 */
public class PopWindowManager {

    private static PopWindowManager instance;
    private Context context;
    private boolean noticeEnabled = false;
    private boolean updateCheckEnabled = false;
    private CarrierInfoPopWindow noticePopup;
    private OrderSuccessPopWindow orderSuccessPopup;
    private LocationPopWindow promoPopup;
    private AnimeAdPopWindow adPopup;

    /**
     * The null check and the creation run under the class lock, so concurrent first calls still
     * create only one instance.
     */
    public static PopWindowManager getInstance() {
        synchronized (PopWindowManager.class) {
            if (instance == null) {
                instance = new PopWindowManager();
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds new windows on every call and overwrites the three shared fields, so a later
     * refreshPopups reuses these instances. Order is welcome back, message, update, traffic,
     * notice, ad, promo.
     */
    public synchronized void showPopups(boolean isNew) {
        WelcomeBackPopWindow welcomeBack = new WelcomeBackPopWindow();
        MessagePopWindow message = new MessagePopWindow();
        AppUpdateDialog appUpdate = new AppUpdateDialog(context, false);
        TrafficWarningPopWindow traffic = new TrafficWarningPopWindow(context);
        noticePopup = new CarrierInfoPopWindow(context);
        adPopup = new AnimeAdPopWindow(context);
        promoPopup = new LocationPopWindow(context);

        // Each popup hands over to the next one in the chain
        welcomeBack.setNext(message);
        message.setNext(appUpdate);
        appUpdate.setNext(traffic);
        traffic.setNext(noticePopup);
        noticePopup.setNext(adPopup);
        adPopup.setNext(promoPopup);

        // Only the head is shown here; each later window is reached through the setNext links
        // above.
        welcomeBack.show2(context, true);
    }

    /**
     * The notice flag wins. If both flags are true the chain is notice, ad, promo; if only
     * updateCheckEnabled is true it is ad, promo; if neither is true nothing is shown. Missing
     * windows are created with the passed context, not the stored one.
     */
    public synchronized void refreshPopups(Context context) {
        if (noticeEnabled) {
            if (noticePopup == null)
                noticePopup = new CarrierInfoPopWindow(context);
            if (promoPopup == null)
                promoPopup = new LocationPopWindow(context);
            if (adPopup == null)
                adPopup = new AnimeAdPopWindow(context);
            // The links are set again on each call because any of these windows may have been
            // created just above rather than in showPopups.
            noticePopup.setNext(adPopup);
            adPopup.setNext(promoPopup);
            noticePopup.show2(context, true);
        } else if (updateCheckEnabled) {
            if (promoPopup == null)
                promoPopup = new LocationPopWindow(context);
            if (adPopup == null)
                adPopup = new AnimeAdPopWindow(context);
            adPopup.setNext(promoPopup);
            adPopup.show2(context, true);
        }
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }

    public void setUpdateCheckEnabled(boolean updateCheckEnabled) {
        this.updateCheckEnabled = updateCheckEnabled;
    }

    /**
     * The window is created on the first call with that call's context and reused afterwards, even
     * when a later call passes a different context.
     */
    public void showOrderSuccessPopup(Context context) {
        if (orderSuccessPopup == null)
            orderSuccessPopup = new OrderSuccessPopWindow(context);
        orderSuccessPopup.show2(context, false);
    }

}
