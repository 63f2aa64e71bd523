/*
 * Runnable that has the decoder sort one event and then calls threadFinished, in that order.
 */
package town.dataserver.blobdecoder;

class SortTask implements Runnable {

  final Decoder decoder;
  final Event event;

  SortTask(Decoder dec,Event e){
    decoder=dec;
    event=e;
  }

  @Override
  public void run() {
    decoder.sortEvent(event);
    decoder.threadFinished();

  }


}
