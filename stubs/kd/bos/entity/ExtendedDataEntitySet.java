// Stand-in for the platform's set of converted target entities.
package kd.bos.entity;

import java.util.List;

public class ExtendedDataEntitySet {

    private final List<ExtendedDataEntity> entities;

    public ExtendedDataEntitySet(List<ExtendedDataEntity> entities) {
        this.entities = entities;
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return entities.stream()
                .filter(e -> entityKey.equals(e.getDataEntity().getDynamicObjectType().getName()))
                .toArray(ExtendedDataEntity[]::new);
    }
}
