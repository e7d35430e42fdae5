/*
 * Draws a Record in a ListView as a row holding its type name and its time, side by side.
 */
package com.brinodor.player.ui.view;

import com.gifork.commons.playback.Record;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

public class RecordListCell extends ListCell<Record>
{
   @Override
   public void updateItem(Record rec, boolean empty)
   {
      super.updateItem(rec, empty);

      // Cells are reused, so clearing first stops an empty cell from still showing the previous
      // record.
      setGraphic(null);
      setText(null);

      if (rec != null)
      {
         // A new row, with 4 pixels of spacing and a preferred height of 30, is built on every
         // update.
         HBox hBox = new HBox(4);

         Label type = new Label(rec.getType().name());
         Label time = new Label(String.valueOf(rec.getTime()));

         hBox.getChildren().addAll(type, time);

         hBox.setAlignment(Pos.CENTER_LEFT);
         hBox.setPrefHeight(30);

         setGraphic(hBox);
      }
   }
}
