/*
 * Sends feedback text through the user-profile controller and reports the outcome to the view:
 * success on error 0, otherwise the server's reason.
 */
package com.app.presenter;

import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.model.protocol.GeneralResultP;
import com.app.view.BaseView;
import com.app.view.SuggestView;

/**
 * Sends the user's feedback (投诉与建议).
 */
public class SuggestPresenter extends BasePresenter {

    private SuggestView view;

    public SuggestPresenter(SuggestView view) {
        this.view = view;
    }

    public void submitSuggest(String content) {
        ControllerLocator.getUserProfileController().sendFeedback(content, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                // Runs before any check, so the view leaves its waiting state even when the reply
                // is unusable or carries an error.
                view.requestDataFinish();
                if (!checkCallbackData(obj, true)) {
                    return;
                }
                if (obj.getError() == 0) {
                    view.createSuggestSuccess();
                } else {
                    view.createSuggestFail(obj.getError_reason());
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
