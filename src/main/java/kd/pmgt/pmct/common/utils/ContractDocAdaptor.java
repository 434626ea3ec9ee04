/*
 * Renders the treelistentry bookmark from the sublistentry rows of every listmodelentry card,
 * merged in card order. It also names sublistentry as the entry whose fields give the table's
 * columns, since the rendered rows are sublistentry rows. Every other name goes to the base
 * adaptor.
 */
package kd.pmgt.pmct.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 合同文档适配器: the tree listing (treelistentry) renders the listing rows of every list model
 * card.
 */
public class ContractDocAdaptor extends BaseDocAdaptor {
    private static final String TREELISTENTRY = "treelistentry";

    @Override
    public DynamicObjectCollection getEntryCollection(DynamicObject billObj, String propName) {
        if (!TREELISTENTRY.equals(propName)) {
            return super.getEntryCollection(billObj, propName);
        }
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject listModel : billObj.getDynamicObjectCollection("listmodelentry")) {
            collection.addAll(listModel.getDynamicObjectCollection("sublistentry"));
        }
        return collection;
    }

    @Override
    public String convertPropertyName(String propName) {
        return TREELISTENTRY.equals(propName) ? "sublistentry" : propName;
    }
}
