/*
 * Defines what each synchronised entity type provides: its data type, loading, converting and
 * saving change sets, exporting records, counting and cursoring over matches, per-record hooks,
 * and its session, exchange data, log prefix and emptiness. AbstractPremiumExchange supplies most
 * of it, leaving getDataType, countMatching, queryCursor, exportData and isEmpty to subclasses.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import pl.com.galnolix.pos72db.SyncMode;
import unnamed.ChangeSet;
import unnamed.CheckedServiceException;
import unnamed.DataRecord;
import unnamed.DataType;
import unnamed.DbSession;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.ExportException;
import unnamed.OperationException;

interface PremiumExchange
{
	DataType getDataType();

	ChangeSet loadRecord( boolean isRemote ) throws OperationException;
	
	ChangeSet prepareRecord( DataRecord data, DbSession c ) throws OperationException;

	ChangeSet toRecord( DataRecord from );

	void saveRecord( ChangeSet newData, DbSession c ) throws OperationException;
		
	void exportData( DataRecord from, DbSession c, SyncMode orientation ) throws OperationException, 
		CheckedServiceException, ExportException;

	DeviceIterator queryCursor( ChangeSet pattern ) throws OperationException;

	DeviceIterator openCursor( DbSession c ) throws OperationException;
	
	DataRecord readById( DocumentId id ) throws OperationException;
	
	void onPrepare( DbSession c, DocumentId addonId ) throws OperationException;

	void onImport( DbSession c, DataRecord data ) throws OperationException;

	DbSession getConnection() throws OperationException;

	int countMatching( ChangeSet pattern ) throws OperationException;

	ExchangeData getExchangeData();
	
	String getLogPrefix();
	
	boolean isEmpty();
	
}
