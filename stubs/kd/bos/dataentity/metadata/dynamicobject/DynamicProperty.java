// Stand-in for the platform's field property of a dynamic entity type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue(DynamicObject obj) {
        return obj.get(name);
    }

    @Override
    public void setValue(DynamicObject obj, Object value) {
        obj.set(name, value);
    }
}
