// Stand-in for the host platform's formula parser (kd.bos, not available here), handing the work
// to Apache Commons JEXL. A variable is read from the active row, else from the rows above it up
// to the bill; "material.number" reads a field of a referenced record.
package kd.bos.entity.formula;

import java.util.Set;
import java.util.List;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import kd.bos.dataentity.entity.DynamicObject;

public class CalcExprParser {
    private static final JexlEngine ENGINE = new JexlBuilder().permissions(JexlPermissions.UNRESTRICTED)
            .strict(false).create();

    public static String[] getExprVariables(String expression) {
        Set<List<String>> variables = ENGINE.createScript(expression).getVariables();
        return variables.stream().map(path -> String.join(".", path)).toArray(String[]::new);
    }

    public static Object getExpressionValue(ExpressionParameter parameter) {
        DynamicObject activeRow = parameter.getActiveRow();
        JexlContext context = new JexlContext() {
            @Override
            public Object get(String name) {
                for (Object row = activeRow; row instanceof DynamicObject; row = ((DynamicObject) row).getParent()) {
                    DynamicObject obj = (DynamicObject) row;
                    if (obj.getDynamicObjectType().getProperty(name) != null || obj.get(name) != null) {
                        return obj.get(name);
                    }
                }
                return null;
            }

            @Override
            public void set(String name, Object value) {
                throw new UnsupportedOperationException("a formula does not write fields");
            }

            @Override
            public boolean has(String name) {
                return true;
            }
        };
        return ENGINE.createScript(parameter.getExpression()).execute(context);
    }
}
