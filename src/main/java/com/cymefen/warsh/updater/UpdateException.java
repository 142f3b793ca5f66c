/*
 * A checked exception for update errors that carries only a message.
 */
package com.cymefen.warsh.updater;

public class UpdateException extends Exception {

   private static final long serialVersionUID = -7552404492567552204L;

   public UpdateException(String msg) {
      super(msg);
   }
}
