/*
 * Declares operations to list stored entries and to remove, update or rename one by its id, each
 * able to fail with OperationException.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.util.List;

import unnamed.DocumentId;
import unnamed.OperationException;
import unnamed.StoreEntry;

interface EntryStore 
{
	List<StoreEntry> listEntries() 
			throws OperationException;
	
	void removeById( DocumentId entryId ) 
			throws OperationException;
	
	void updateById( DocumentId id ) 
			throws OperationException;

	void renameById( DocumentId id, String newName ) 
			throws OperationException;
	
}
