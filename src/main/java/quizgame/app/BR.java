/*
 * Lists the int ids that data binding uses to name layout variables, both when setting them and
 * when notifying changes.
 */
package quizgame.app;

/** Normally generated: the bindable ids the binding Impls use. */
public class BR {
    /**
     * notifyPropertyChanged with _all refreshes every bound expression.
     */
    public static final int _all = 0;
    public static final int imageItem = 1;
    public static final int handler = 2;
    public static final int pack = 4;
    public static final int fragmentListener = 3;
    public static final int splashListener = 3;
    public static final int videoTaskListener = 3;
    public static final int withdrawListener = 3;
    public static final int type = 5;
    public static final int contact = 6;
    public static final int content = 7;
}
