/*
 * Handles the category entity through CategoryRepository, choosing links like the other exchange
 * types and converting repository exceptions into the exchange's own exception types.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import pl.com.galnolix.pos72db.CategoryRepository;
import pl.com.galnolix.pos72db.SyncMode;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.CheckedDbException;
import unnamed.CheckedServiceException;
import unnamed.DataRecord;
import unnamed.DataType;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DeviceIterator;
import unnamed.OperationException;

class CategoryExchange
extends AbstractPremiumExchange
{
	final PremiumContext context;
	
	@Override
	public DataType getDataType() 
	{
		return DataType.CATEGORY;
	}
	
	// ==== object lifecycle ===
	
	CategoryExchange( PremiumContext context
			,DatabaseLink firstSource
			,DatabaseLink secondSource
			,SyncDirection direction
			,String dataKey
			,String fieldName
			,int pluginRole )
	{
		// Fixes the entity name "Category", which keys ChangeSetStore loads and saves and the log
		// prefix.
		super( context, firstSource, secondSource, direction, dataKey, fieldName, pluginRole, "Category" );
		this.context = context;
	}

	// ==== database and storage operations ===
	
	@Override
	public int countMatching( ChangeSet pattern ) 
			throws OperationException 
	{
		// Runs on the link opposite getConnection; a DbException becomes an OperationException
		// with the same message and cause.
		try {
			return CategoryRepository.count( connectionFor( isRemoteToLocal() ), pattern );
		} catch( DbException ex ) {
			throw new OperationException( ex.getMessage(), ex );
		}
	}

	@Override
	public DeviceIterator queryCursor( ChangeSet pattern ) 
			throws OperationException 
	{
		// The session is fetched outside the try, so an OperationException from connectionFor
		// passes through unchanged and only repository DbExceptions are wrapped.
		DbSession c = connectionFor( isRemoteToLocal() );
		try {
			return CategoryRepository.query( c, true, pattern, 
				LogManager.getLogger() );
		} catch( DbException ex ) {
			throw new OperationException( ex.getMessage(), ex );
		}
	}

	@Override
	public void exportData( DataRecord from, DbSession c, SyncMode orientation ) 
			throws OperationException, CheckedServiceException 
	{
		// DbException maps to OperationException and CheckedDbException to
		// CheckedServiceException, both keeping message and cause.
		try {
			CategoryRepository.export( from, c, sourceNameFor( !isRemoteToLocal() ),
				orientation, isMsSqlServer(), 
				LogManager.getLogger(), false );
		} catch( DbException ex ) {
			throw new OperationException( ex.getMessage(), ex );
		} catch( CheckedDbException ex ) {
			throw new CheckedServiceException( ex.getMessage(), ex );
		}
	}
	
	@Override
	public boolean isEmpty() 
	{
		// Counts a zero-valued pattern on the getConnection side; a failure from either the
		// session or the repository reports not empty instead of propagating.
		try {
			return CategoryRepository.count( connectionFor( !isRemoteToLocal() ), ChangeSetFactory.of( 0L ) ) == 0;
		} catch( OperationException ex ) {
			return false;
		} catch( DbException ex ) {
			return false;
		}
	}	
	
}
