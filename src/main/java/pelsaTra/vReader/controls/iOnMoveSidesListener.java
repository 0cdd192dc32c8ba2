/*
 * Callbacks for right and left movements and for a single tap.
 */
package pelsaTra.vReader.controls;

public interface iOnMoveSidesListener {
   public void onRightMovement();
   public void onLeftMovement();
    public void onSingleTap();
}
