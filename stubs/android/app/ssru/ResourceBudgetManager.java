package android.app.ssru;

/**
 * Stand-in for the vendor framework's client of the resource budget (ssru) service (vendor framework, which
 * can't be had): the system service registry builds it around the service's binder interface; no caller
 * here asks it for anything more.
 */
public class ResourceBudgetManager {
    private final IResourceBudgetManager mService;

    public ResourceBudgetManager(IResourceBudgetManager service) {
        mService = service;
    }
}
