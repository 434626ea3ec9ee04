package kd.pmgt.pmct.common.utils;

/**
 * 战略协议文档适配器: a strategic agreement renders its own entries.
 */
public class StrategeDocAdaptor extends BaseDocAdaptor {
}
