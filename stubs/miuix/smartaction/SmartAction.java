package miuix.smartaction;

import android.view.View;

/**
 * Stand-in for the vendor UI SDK's miuix.smartaction.SmartAction (no registry serves it): a view that the system's
 * smart action service (the floating actions over selected content) can act on. Members as the gallery's subject
 * cut-out view implements them.
 */
public interface SmartAction {
    boolean selectAllText();

    String getContextData();

    String getSelectData();

    boolean selectCurrentWord();

    void clearState();

    void update();

    boolean isSupportFeature(String feature);

    View getView();

    boolean isPasswordInputType();

    Object getObjectForClassify();

    void insertContentToView(String content);

    void isSmartAction();
}
