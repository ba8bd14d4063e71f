/*
 * Serves the four VVaveAction calls inside VVaveService by forwarding each one, arguments in
 * order, to the service's StatisticController, and it returns that controller's int result
 * unchanged.
 */
package com.dorvira.vvave;

class ServiceBinder extends VVaveActionStub {
    final VVaveService service;

    ServiceBinder(VVaveService service) {
        this.service = service;
    }

    @Override
    public int applyNamed(int key, String packageName) {
        // onBind calls ensureActionService before returning this binder, so a bound client finds
        // actionService already set.
        return service.actionService.requestParams(key, packageName);
    }

    @Override
    public int saveData() {
        return service.actionService.flush();
    }

    @Override
    public int applyValues(int tab, int type, int category, int group, int item) {
        return service.actionService.recordStat(tab, type, category, group, item);
    }

    @Override
    public int applyValuesNamed(int key_1, int menu, int tab, int type, int category, String packageName) {
        return service.actionService.reportAction(key_1, menu, tab, type, category, packageName);
    }
}
