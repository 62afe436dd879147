/*
 * Handles the barcode-format entity, passing counts, queries and exports to
 * BarcodeFormatRepository on links chosen by the base class from the sync direction.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import pl.com.galnolix.pos72db.SyncMode;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.DataRecord;
import unnamed.DataType;
import unnamed.DbSession;
import unnamed.DeviceIterator;
import unnamed.OperationException;

class BarcodeFormatExchange
extends AbstractPremiumExchange
{
	final PremiumContext context;
	
	@Override
	public DataType getDataType() 
	{
		return DataType.BARCODE_FORMAT;
	}
	
	BarcodeFormatExchange( PremiumContext context
			,DatabaseLink firstSource
			,DatabaseLink secondSource
			,SyncDirection direction
			,String dataKey
			,String fieldName
			,int pluginRole )
	{
		// Fixes the entity name that keys ChangeSetStore loads and saves and the log prefix.
		super( context, firstSource, secondSource, direction, dataKey, fieldName, pluginRole, "BarcodeFormat" );
		this.context = context;
	}

	// ==== database and storage operations ===
	
	@Override
	public int countMatching( ChangeSet pattern ) 
			throws OperationException 
	{
		// Counts on the link opposite getConnection: firstSource for local-to-remote, secondSource
		// for remote-to-local.
		return BarcodeFormatRepository.count( connectionFor( isRemoteToLocal() ), pattern );
	}

	@Override
	public DeviceIterator queryCursor( ChangeSet pattern ) 
			throws OperationException 
	{
		return BarcodeFormatRepository.query( connectionFor( isRemoteToLocal() ), pattern );
	}

	@Override
	public void exportData( DataRecord from, DbSession c, SyncMode orientation ) 
			throws OperationException 
	{
		// Labels the export with the getConnection side's name and tells the repository whether
		// that side's dialect is MSSQL.
		BarcodeFormatRepository.export( from, c, sourceNameFor( !isRemoteToLocal() ),
			orientation, isMsSqlServer(), false );
	}

	@Override
	public boolean isEmpty() 
	{
		try {
			// Counts with a zero-valued pattern on the getConnection side; an OperationException
			// reports not empty.
			return BarcodeFormatRepository.count( connectionFor( !isRemoteToLocal() ), ChangeSetFactory.of( 0L ) ) == 0;
		} catch( OperationException ex ) {
			return false;
		}
	}
	
}
