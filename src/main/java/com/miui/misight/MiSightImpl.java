/*
 * Adapts the stub interface to MiSight: constructEvent wraps the event MiSight builds in a
 * MiEventImpl, and sendEvent unwraps it again before forwarding, ignoring null.
 */
package com.miui.misight;

import android.util.Log;

public class MiSightImpl extends MiSightStub {
    @Override
    public void sendEvent(MiEventStub eventStub) {
        if (eventStub != null) {
            MiEventImpl event = (MiEventImpl)eventStub;
            MiSight.sendEvent(event.miEvent);
        }
    }

    public MiEventStub constructEvent(int id, Object ... args) {
        Log.d("MiSightImpl:", " constructEvent id="+id);

        MiEventImpl impl = new MiEventImpl();

        MiEvent o = MiSight.constructEvent(id, args);
        impl.miEvent = o;

        return impl;
    }
}
