/*
 * Each run copies SpeedSampler.token into MainPlugin.token, letting any runtime exception
 * propagate to the caller.
 */
package anticheat;

class ResetStateTask implements Runnable {

	final MainPlugin owner;

	ResetStateTask(MainPlugin val) {
		owner = val;
	}
	@Override
    public void run() {
	    	try {
				
				MainPlugin.token = SpeedSampler.token;
			} catch (RuntimeException e1) {
				throw e1;
			}
	
    }
}
