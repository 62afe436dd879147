/*
 * Shares the plumbing for exchanges that copy one entity's change-set data between two database
 * links. connectionFor, sourceNameFor and dbTypeFor map true to secondSource and false to
 * firstSource, and the sync direction picks the side: getConnection and getDbType use secondSource
 * when syncing local to remote and firstSource when syncing remote to local. Change sets are built
 * from one long field of a record and saved under entityName through ChangeSetStore. Cursor,
 * lookup and hook methods default to empty, failing or no-op versions.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import pl.com.galnolix.pos72db.ChangeSetStore;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbDialect;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.OperationException;

abstract class AbstractPremiumExchange
implements PremiumExchange
{
	final PremiumContext context;
	private DatabaseLink firstSource;
	private DatabaseLink secondSource;
	private ExchangeData exchangeData;
	private SyncDirection direction;
	private String fieldName;
	String entityName;
	String dataKey;
	
	/**
	 * Resolves to the same link as getConnection: secondSource for local-to-remote, firstSource
	 * for remote-to-local.
	 */
	public DbDialect getDbType() 
	{
		if( !isRemoteToLocal() ) {
			return secondSource.getDbType();
		} else {
			return firstSource.getDbType();
		}
	}
	
	public boolean isMsSqlServer()
	{
		return getDbType() == DbDialect.MSSQL;
	}
	
	/**
	 * Builds the exchange data with a FieldRecordFactory over fieldName, so headers become change
	 * sets from that field; the overload below accepts any RecordFactory instead.
	 */
	AbstractPremiumExchange( PremiumContext context
			,DatabaseLink firstSource
			,DatabaseLink secondSource
			,SyncDirection direction
			,String dataKey
			,String fieldName
			,int pluginRole
			,String entityName )
	{
		this.context = context;
		this.entityName = ""; 
		this.dataKey = "";
		this.firstSource = firstSource;
		this.secondSource = secondSource;
		this.direction = direction;
		this.exchangeData = new ExchangeData( context, pluginRole, dataKey, 
			new FieldRecordFactory( context, fieldName ));
		this.fieldName = fieldName;
		this.entityName = entityName;
		this.dataKey = dataKey;	
	}
	
	AbstractPremiumExchange( PremiumContext context
			,DatabaseLink firstSource
			,DatabaseLink secondSource
			,SyncDirection direction
			,String dataKey
			,String fieldName
			,int pluginRole
			,String entityName
			,RecordFactory hrLoader )
	{
		this.context = context;
		this.entityName = ""; 
		this.dataKey = "";
		this.firstSource = firstSource;
		this.secondSource = secondSource;
		this.direction = direction;
		this.exchangeData = new ExchangeData( context, pluginRole, dataKey, hrLoader );
		this.fieldName = fieldName;
		this.entityName = entityName;
		this.dataKey = dataKey;	
	}
	
	@Override
	public ChangeSet loadRecord( boolean isLocal ) throws OperationException 
	{
		// With true this reads through ChangeSetStore.load on the getConnection side; with false
		// it reads through loadRemote on the other link.
		if( isLocal ) {
			return ChangeSetStore.load( connectionFor( !isRemoteToLocal() ), entityName, true );
		} else {
			return ChangeSetStore.loadRemote( connectionFor( isRemoteToLocal() ), entityName, true );
		}
	}

	protected boolean isRemoteToLocal() 
	{	
		return direction == SyncDirection.REMOTE_TO_LOCAL;
	}
	
	/**
	 * Every caller in these classes passes isRemoteToLocal() or its negation, so the direction
	 * decides which link is used.
	 */
	protected DbSession connectionFor( boolean local ) throws OperationException
	{
		if( local ) {
			return secondSource.getSession();
		} else {
			return firstSource.getSession();
		}
	}
	
	protected String sourceNameFor( boolean local ) 
	{
		if( local ) {
			return secondSource.getName();
		} else {
			return firstSource.getName();
		}
	}

	protected DbDialect dbTypeFor( boolean local )
	{
		if( local ) {
			return secondSource.getDbType();
		} else {
			return firstSource.getDbType();
		}
	}

	@Override
	public ExchangeData getExchangeData() 
	{
		return exchangeData;
	}
	
	@Override
	public DbSession getConnection() throws OperationException
	{
		return connectionFor( !isRemoteToLocal() );
	}
	
	@Override
	public String getLogPrefix() 
	{
		// For example, entityName "Category" in remote-to-local mode gives "[Category][from remote
		// to local]".
		if( isRemoteToLocal() ) {
			return "[" + entityName + "][from remote to local]";
		} else {
			return "[" + entityName + "][from local to remote]";
		}
	}

	
	@Override
	public ChangeSet prepareRecord( DataRecord record, DbSession c ) throws OperationException 
	{
		ChangeSet newData = toRecord( record ); 
		writeRecord( c, newData );
		return newData;
	}

	/**
	 * Wraps the long value of the fieldName column in a change set.
	 */
	@Override
	public ChangeSet toRecord( DataRecord h ) 
	{
		return ChangeSetFactory.of( h.getLong( fieldName ) );
	}
	
	@Override
	public void saveRecord( ChangeSet newData, DbSession c ) throws OperationException 
	{
		writeRecord( c, newData );
	}
	
	/**
	 * Any DbException becomes an OperationException keeping message and cause. In remote-to-local
	 * mode the stored set is then reloaded and the new one saved a second time only when the
	 * stored one compares lower.
	 */
	protected void writeRecord( DbSession c, ChangeSet newData ) throws OperationException
	{
		try {
			ChangeSetStore.save( c, entityName, newData, true, false );
		} catch( DbException ex ) {
			throw new OperationException( ex.getMessage(), ex );
		}
		if( isRemoteToLocal() ) try {
			try {
				ChangeSet oldData = ChangeSetStore.load( c, entityName, false );

				// save again if the stored record compares lower than the new one
				if( oldData.compareTo( newData ) < 0 ) {
					ChangeSetStore.save( c, entityName, newData, true, false );
				}	
			} catch( DbException ex ) {
				throw new OperationException( ex.getMessage(), ex );
			}
		} finally {}
	}

	/**
	 * Does nothing here; subclasses override it to add work.
	 */
	@Override
	public void onPrepare( DbSession c, DocumentId addonId ) throws OperationException 
	{
	}

	@Override
	public void onImport( DbSession c, DataRecord h ) throws OperationException 
	{
	}

	/**
	 * The default cursor has no records, so iterating it ends at once.
	 */
	@Override
	public DeviceIterator openCursor( DbSession c ) throws OperationException 
	{
		return new EmptyCursor( this );
	}

	
	/**
	 * Always fails; lookup by id works only where a subclass overrides this.
	 */
	@Override
	public DataRecord readById( DocumentId id ) throws OperationException 
	{
		throw new OperationException( "[TRunPosPremiumSynchronized:AExchandeData:readDataById]" +
				"Nie obsługiwane polecenie. Potrzebna implementacja na poziomie klasy dziedziczącej" );
	}
	
}
