/*
 * Names one executor item to pick. It holds a module name and an order type, with ChainFlashback
 * preset.
 */
package com.welrevio.core.executor.base;

/**
 * Picks one item of an SGBaseExecutor: by module name when one is given, otherwise by type.
 *
 * @param <T> the item type of the executor it is used with
 */
public class GetItemParam<T> {
    private String moduleName;
    /**
     * Used only when moduleName is null. The default picks the highest priority.
     */
    private ExecuteType type = ExecuteType.ChainFlashback;

    public GetItemParam(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ExecuteType getType() {
        return type;
    }
}
