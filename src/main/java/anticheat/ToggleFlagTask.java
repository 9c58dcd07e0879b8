/*
 * While owner.toggleActive is set, each run clears owner.activeTarget and sets owner.needsRefresh.
 */
package anticheat;

class ToggleFlagTask implements Runnable {

	final MainPlugin owner;

	ToggleFlagTask(MainPlugin val) {
		owner = val;
	}

	@Override
    public void run() {
	           if (owner.toggleActive) {
	        		   owner.activeTarget = null;
	        		   owner.needsRefresh = true;
	           }
    }
}
