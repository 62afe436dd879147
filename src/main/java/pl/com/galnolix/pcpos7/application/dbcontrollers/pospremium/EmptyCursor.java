/*
 * Supplies a cursor with no rows: hasNext is always false, current returns null, close does
 * nothing and the label is empty.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.DataRecord;
import unnamed.DeviceIterator;

class EmptyCursor
implements DeviceIterator
{
	final AbstractPremiumExchange owner;
	
	EmptyCursor( AbstractPremiumExchange owner )
	{
		this.owner = owner;
	}

	@Override
	public void close() 
	{
		
	}

	@Override
	public DataRecord current() 
	{
		return null;
	}

	@Override
	public boolean hasNext() 
	{
		return false;
	}

	@Override
	public String getLabel() 
	{
		return "";
	}
}
