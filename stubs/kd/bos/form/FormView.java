// Stand-in for the host platform's form view (kd.bos, not available here): a form over one data
// object in memory. It records the notes it shows, the files it downloads and the forms it opens;
// an entry's grid control is made on first use.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;

public class FormView implements IFormView {
    private final IDataModel model;
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final Map<String, Object> controls = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(DynamicObject dataEntity) {
        this.model = new FormDataModel(dataEntity);
        formShowParameter.setFormId(dataEntity.getDynamicObjectType().getName());
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> new EntryGrid());
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        notifications.add(message);
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    @Override
    public void updateView(String key) {
        // nothing is drawn by the stand-in
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
