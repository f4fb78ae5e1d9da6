// Stand-in for the platform's validator base: holds the data entities and the errors found on them.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];

    private String operateKey;

    private String operateType;

    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public abstract void validate();

    /**
     * 宿主在校验前设置操作与数据包
     */
    public void initialize(String operateKey, String operateType, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.dataEntities = dataEntities;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperateType() {
        return operateType;
    }

    /**
     * null 表示校验单据本身；分录标识表示该分录的行是数据包
     */
    public String getEntityKey() {
        return null;
    }

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
