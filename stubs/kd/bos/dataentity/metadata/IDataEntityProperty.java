// Stand-in for the platform's property interface: reads and writes one field of a data entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataEntityProperty {

    String getName();

    Object getValue(DynamicObject obj);

    void setValue(DynamicObject obj, Object value);
}
