/*
 * Renders the entryentity bookmark from the entryentity rows of every cardentry row, merged into
 * one collection in card order. Every other entry name goes to the base adaptor. With no cardentry
 * rows, the collection is empty.
 */
package kd.pmgt.pmct.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 补充协议文档适配器: the entryentity bookmark renders the entryentity rows of every cardentry row.
 */
public class ContAdditionDocAdaptor extends BaseDocAdaptor {
    @Override
    public DynamicObjectCollection getEntryCollection(DynamicObject billObj, String propName) {
        if (!"entryentity".equals(propName)) {
            return super.getEntryCollection(billObj, propName);
        }
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject card : billObj.getDynamicObjectCollection("cardentry")) {
            collection.addAll(card.getDynamicObjectCollection("entryentity"));
        }
        return collection;
    }
}
