// Stand-in for the host platform's form view interface (kd.bos, not available here).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    void showTipNotification(String message);

    void showSuccessNotification(String message, int duration);

    void download(String url);

    void updateView(String key);

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);
}
