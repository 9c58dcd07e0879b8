/*
 * Counts down the per-player values in the shared MainPlugin.cooldowns map by one on each run and
 * drops entries that are no longer above zero.
 */
package anticheat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class CooldownTask implements Runnable {

	final MainPlugin owner;

	CooldownTask(MainPlugin val) {
		owner = val;
	}

	@Override
    public void run() {
        List<String> toRemove = new ArrayList<String>();
        HashMap<String,Double> remaining = new HashMap<String,Double>();
        Iterator<String> list = MainPlugin.cooldowns.keySet().iterator();
        while(list.hasNext()) {
            String p = list.next();
            double left = MainPlugin.cooldowns.get(p);
            // Every key is removed and only those still above zero come back one lower, so 2.0
            // becomes 1.0, then 0.0, and is dropped on the following run; 0.5 turns into -0.5 and
            // goes one run later.
            toRemove.add(p);
            if(left > 0) {
                remaining.put(p, left - 1);
            }
        }
        // The map is changed only in these later loops, after iteration over its key set has
        // finished.
        list = toRemove.iterator();
        while(list.hasNext()) {
            String p = list.next();
            MainPlugin.cooldowns.remove(p);
        }
        list = remaining.keySet().iterator();
        while(list.hasNext()) {
            final String p = list.next();
            MainPlugin.cooldowns.put(p, remaining.get(p));
        }
    }
}
