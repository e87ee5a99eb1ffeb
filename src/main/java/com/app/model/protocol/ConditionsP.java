/*
 * Holds a ConditionsB list on top of BaseListProtocol; conditions stays null until setConditions
 * stores the given list itself.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ConditionsB;

import java.util.List;

public class ConditionsP extends BaseListProtocol {
    private List<ConditionsB> conditions;

    public List<ConditionsB> getConditions() {
        return conditions;
    }

    public void setConditions(List<ConditionsB> conditions) {
        this.conditions = conditions;
    }
}
