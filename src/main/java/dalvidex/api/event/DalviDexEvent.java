/*
 * Base event that stamps its creation time when constructed; getWhen returns that Date.
 */
package dalvidex.api.event;

import java.util.Date;


public abstract class DalviDexEvent
{
	private Date when;

	public DalviDexEvent() {
		when = new Date();
	}
	
	public Date getWhen() {
		return when;
	}

}
