/*
 * Two independent fetches through the user-profile controller fill fields the view reads
 * afterwards. loadDetails stores the course and its has_student flag, then tells the view it has
 * finished or failed. loadScript stores the script without telling the view. Nothing orders the
 * two, so getScript may still be null when the details arrive, and a failed load keeps the earlier
 * values.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.model.protocol.DetailsP;
import com.app.model.protocol.bean.DetailsB;
import com.app.model.protocol.bean.ScriptB;
import com.app.view.BaseView;
import com.app.view.EmptyView;

/**
 * Loads a course's details, then the script that its web page gets.
 */
public class DetailsPresenter extends BasePresenter {

    private EmptyView view;
    private DetailsB details;
    private boolean hasStudent;
    private ScriptB script;

    public DetailsPresenter(EmptyView view) {
        this.view = view;
    }

    /**
     * By product_no, or by product_id when the number is null.
     */
    public void loadDetails(String productNo, String productId) {
        // Puts the view into its loading state before the request goes out.
        view.startRequestData();
        ControllerLocator.getUserProfileController().fetchDetails(productNo, productId, new DataCallback<DetailsP>() {
            @Override
            public void dataCallback(DetailsP obj) {
                if (!checkCallbackData(obj, true)) {
                    return;
                }
                // Success needs both error 0 and a details object. Error 0 with null details is
                // treated as a failure and passes error_reason to the view.
                if (obj.getError() == 0 && obj.getDetails() != null) {
                    details = obj.getDetails();
                    hasStudent = obj.isHas_student();
                    view.requestDataFinish();
                } else {
                    view.requestDataFail(obj.getError_reason());
                }
            }
        });
    }

    public void loadScript(String productNo) {
        ControllerLocator.getUserProfileController().fetchScript(productNo, new DataCallback<ScriptB>() {
            @Override
            public void dataCallback(ScriptB obj) {
                // Only a non-null reply with error 0 replaces the stored script. Anything else is
                // dropped with no message to the view.
                if (obj != null && obj.getError() == 0) {
                    script = obj;
                }
            }
        });
    }

    public DetailsB getDetails() {
        return details;
    }

    public ScriptB getScript() {
        return script;
    }

    /**
     * False until a successful details load sets it.
     */
    public boolean isHasStudent() {
        return hasStudent;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
