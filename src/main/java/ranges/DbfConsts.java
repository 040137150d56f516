package ranges;

/**
 * dBase file constants. DbfFileWriter implements it but uses none.
 */
public interface DbfConsts {
}
