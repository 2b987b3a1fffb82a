/*
 * Looks up the localized display names of this package's actions through NetBeans' NbBundle, with
 * one static accessor per key. The "#CTL_..." display names in the @ActionRegistration annotations
 * of the action classes refer to these same keys.
 */
package org.jalnezo.ride.robject.action;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Passing Bundle.class makes NbBundle read the key from this package's Bundle properties
     * resource. A missing key makes getMessage throw MissingResourceException instead of returning
     * a default.
     */
    static String CTL_AscendingOrderColumnsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_AscendingOrderColumnsAction");
    }

    static String CTL_CopySelectedTableContentAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CopySelectedTableContentAction");
    }

    static String CTL_CopySelectionAsCodeAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CopySelectionAsCodeAction");
    }

    static String CTL_CopyTableConditionAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CopyTableConditionAction");
    }

    static String CTL_DescendingOrderColumnsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DescendingOrderColumnsAction");
    }

    static String CTL_FilterClearTableAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FilterClearTableAction");
    }

    static String CTL_FilterTableAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FilterTableAction");
    }

    static String CTL_NativeOrderColumnsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_NativeOrderColumnsAction");
    }

    static String CTL_OpenRObjectAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenRObjectAction");
    }

    static String CTL_RefreshEnvironmentAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RefreshEnvironmentAction");
    }

    static String CTL_RefreshRObjectAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RefreshRObjectAction");
    }

    static String CTL_ReloadDataTableAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ReloadDataTableAction");
    }

    static String CTL_SaveTableContentAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SaveTableContentAction");
    }

    static String CTL_SelectAllTableAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SelectAllTableAction");
    }

    static String CTL_SelectColumnAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SelectColumnAction");
    }

    static String CTL_SummaryStatisticsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SummaryStatisticsAction");
    }

    /**
     * The private constructor stops instantiation from outside, since the class only holds static
     * accessors.
     */
    private Bundle() {
    }
}
