/*
 * When initResourceUsageManger is called, registers a static service named ssru whose
 * ResourceBudgetManager wraps the service binder through IResourceBudgetManager.Stub.asInterface.
 */
package android.app.ssru;

import android.app.SystemServiceRegistry;

public class ResourceBudgetManagerImpl extends ResourceBudgetManagerStub {
    public void initResourceUsageManger() {
        SystemServiceRegistry.registerStaticService("ssru", ResourceBudgetManager.class,
                binder -> new ResourceBudgetManager(IResourceBudgetManager.Stub.asInterface(binder)));
    }
}
