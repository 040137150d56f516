/*
 * Checked exception that carries only a message, passed to Exception's constructor.
 */
package ranges;

class DbfFileException extends Exception {

	  public DbfFileException(String s) {
	    super(s);
	  }
	  

	}
