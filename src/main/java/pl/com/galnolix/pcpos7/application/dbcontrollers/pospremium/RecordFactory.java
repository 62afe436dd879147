/*
 * Turns a record header into a change set; ExchangeData receives one per exchange.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.ChangeSet;
import unnamed.DataRecord;

interface RecordFactory
{
	ChangeSet create( DataRecord header );
	
}
