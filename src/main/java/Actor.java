/*
 * Drives the player sprite of a side-scrolling runner. Each update advances the animation, pushes
 * the shared MapBackground scroll, adds score, tests overlap with GameCanvas obstacles and props,
 * and may respawn one inactive obstacle or prop ahead of the bird. Frame data is held in static
 * arrays shared by all instances. loadActor fills them from a resource stream and unloadActor
 * clears them, so loadActor must run before update or the frame getters, which would otherwise
 * index null rows.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 角色 */
public final class Actor extends Sprite {
  /**
   * Each array has one slot, and loadActor fills only index 0, so lookups rely on type staying 0
   * as reset sets it.
   */
  static Image[] images = new Image[1];
  /**
   * Four shorts per frame, sliced out by getFrameData.
   */
  private static short[][] shortFrames = new short[1][];
  private static short[][][] frameRects = new short[1][][];
  /**
   * One row of frame indices per layer; a row's length sets the animation cycle length in update.
   */
  private static byte[][][] tileData = new byte[1][][];

  boolean inLowerLane = false;

  /**
   * The x, y and kind arguments are ignored; the actor always restarts at (120,120) in the upper
   * lane with the scroll offset rewound to 0.
   */
  final void reset(int x, int y, byte kind) {
    System.out.println("Actor 初始 !!");
    active = true;
    width = 20;
    height = 30;
    type = 0;
    frame = 0;
    dx = 4; // 角色移动速度
    MapBackground.scrollX = 0; // 重置角色当前地图起始坐标
    this.x = 120; // x=120 就代表角色在屏幕中央
    this.y = 120;
    inLowerLane = false;
    nextStatus = 0;
  }

  final short getFrameIndex(int frameIndex) {
    return tileData[this.type][frameIndex][this.frame];
  }

  /**
   * frameIndex is 1-based here, so 0 would index row -1.
   */
  final short[] getFrames(int frameIndex) {
    return frameRects[this.type][frameIndex - 1];
  }

  final short[] getFrameData(int frameIndex) {
    // The sign is dropped, so -3 and 3 both read entry 2, i.e. shorts 8 to 11.
    frameIndex = Math.abs(frameIndex) - 1;
    short[] data = new short[4];

    for (int i = 0; i < data.length; i++) {
      data[i] = shortFrames[this.type][(frameIndex << 2) + i];
    }

    return data;
  }

  final Image getImage() {
    return images[this.type];
  }

  /**
   * Maps a status to a tileData row: statuses 0 and 1 use row 0, statuses 2 and 3 use row 1, and
   * anything else gives -1.
   */
  final int getLayerOffset(int frameIndex) {
    byte offset = -1;
    switch (frameIndex) {
      case 0:
        offset = 0;
        break;
      case 1:
        offset = 0;
        break;
      case 2:
        offset = 1;
        break;
      case 3:
        offset = 1;
    }

    return offset;
  }

  final void paintSafely(Graphics g) {
    try {
      paint(g);
    } catch (Exception e) {
      System.out.println("ex ==" + e);
    }
  }

  // 图片未加载时加载图片并从资源文件读取角色帧数据
  static void loadActor(int frameIndex) {
    if (images[0] == null) {
      images[0] = GameCanvas.loadImage("actor/a" + 0);

      int index = 0;

      try {
        // The stream must hold the short array, then the short matrix, then the byte matrix, in
        // this order.
        DataInputStream stream = new DataInputStream(
                "".getClass()
                        .getResourceAsStream("/res/actor/" + index + ".mf"));
        shortFrames[index] = readShortArray(stream);
        frameRects[index] = readShortMatrix(stream);
        tileData[index] = readByteMatrix(stream);
        stream.close();
        System.gc();
      } catch (Exception e) {
        System.out.println("readActorImgData ex = " + e);
      }
    }
  }

  /**
   * Clearing image slot 0 lets the next loadActor call reload everything.
   */
  static void unloadActor() {
    for (int i = 0; i < 1; i++) {
      images[i] = null;
      shortFrames[i] = null;
      frameRects[i] = null;
      tileData[i] = null;
    }
  }

  private static short[] readShortArray(DataInputStream stream)
          throws IOException {
    short[] values = new short[stream.readShort()];

    for (int i = 0; i < values.length; i++) {
      values[i] = stream.readShort();
    }

    return values;
  }

  private static short[][] readShortMatrix(DataInputStream stream)
          throws IOException {
    // The row count is one byte, while each row carries a short length prefix.
    short[][] values = new short[stream.readByte()][];

    for (int i = 0; i < values.length; i++) {
      values[i] = new short[stream.readShort()];

      for (int j = 0; j < values[i].length; j++) {
        values[i][j] = stream.readShort();
      }
    }

    return values;
  }

  private static byte[][] readByteMatrix(DataInputStream stream)
          throws IOException {
    // Both the row count and each row length are single bytes.
    byte[][] values = new byte[stream.readByte()][];

    for (int i = 0; i < values.length; i++) {
      values[i] = new byte[stream.readByte()];

      for (int j = 0; j < values[i].length; j++) {
        values[i][j] = stream.readByte();
      }
    }

    return values;
  }

  final void handleKey(int s) {
    // Key 1 selects the upper lane (y 120) and key 2 the lower lane (y 182); other codes are
    // ignored.
    switch (s) {
      case 1:
          inLowerLane = false;
          this.y = 120;
        break;
      case 2:
          inLowerLane = true;
          this.y = 182;
        break;
    }
  }

  public final void update() {
    // updateFrame runs while frame is below the last index of the current layer's row; at that
    // index frame wraps to 0. For example, a row of length 4 cycles 0, 1, 2, 3, 0.
    if (this.frame < tileData[this.type][getLayerOffset(this.status)]
        .length - 1) {
      updateFrame();
    } else {
      this.frame = 0;
    }

    if (this.status != this.nextStatus) {
      this.status = this.nextStatus;
      this.frame = 0;
      // A new status restarts the animation, and entering status 0 also clears the first two
      // loadImages slots.
      switch (this.status) {
        case 0:
          for (int i = 0; i < 2; i++) {
            GameCanvas.loadImages[i] = null;
          }
        default:
      }
    }

    try {
      // Scrolling happens only once x passes scrollX + 120. For example, scrollX 0 and x 124 gives
      // 116 < 120, so scrollX becomes 4.
      if (MapBackground.scrollX + 240 - this.x < 120) {
        MapBackground.scrollX += this.dx;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Starting from 0 with dx 4, this matches at 20, 40 and so on, i.e. every fifth scroll step,
    // and on every update while scrolling is stalled.
    if (MapBackground.scrollX % 10 == 0) {
      MainMidlet.world.score += 2;
    }

    move();

    // Touching an obstacle without a pending power-up deactivates the actor and switches the world
    // to state 13.
    for (int i = 0; i < GameCanvas.obstacles.length; i++) {
      int[] bounds = GameCanvas.obstacles[i].getBounds();
      if (Sprite.intersects(getBounds(), bounds)
              && !MainMidlet.world.hasPending) {
        active = false;
        MainMidlet.world.switchState(13, false);
      }
    }

    // At most one prop is applied per update: the first active one touched.
    for (int i = 0; i < GameCanvas.props.length; i++) {
      if (GameCanvas.props[i].active) {
        int[] bounds = GameCanvas.props[i].getBounds();
        if (Sprite.intersects(getBounds(), bounds)) {
          GameCanvas.props[i].applyEffect();
          break;
        }
      }
    }

    if (MainMidlet.world.hasPending) {
      // The requested status takes effect at the start of the next update.
      this.nextStatus = 2;
      // powerUpTicks counts down once per update while pending, and the pending flag clears at
      // zero.
      GameCanvas.powerUpTicks--;
    } else {
      this.nextStatus = 0;
    }

    if (GameCanvas.powerUpTicks <= 0) {
      MainMidlet.world.hasPending = false;
    }

      // 随机生成新的障碍物
      spawnObstacle:
      for (int i = 0; i < GameCanvas.obstacles.length
              && AssetLoader.randomInt(0, 4) == 0; i++) {
          // Each loop pass re-draws randomInt(0, 4) and continues only on 0. The first inactive
          // obstacle is placed at bird.x + 120, but spawning stops for this update if an active
          // obstacle lies within 80 or an active prop within 30 of that x. For example, with
          // bird.x 100 and an obstacle at 150, 220 - 150 = 70, which blocks.
          if (!GameCanvas.obstacles[i].active) {
            for (int j = 0; j < GameCanvas.obstacles.length; j++) {
              if (GameCanvas.obstacles[j].active
                      && GameCanvas.bird.x + 120 - GameCanvas.obstacles[j].x
                      < 80) {
                break spawnObstacle;
              }
            }

            for (int j = 0; j < GameCanvas.props.length; j++) {
              if (GameCanvas.props[j].active
                      && GameCanvas.bird.x + 120 - GameCanvas.props[j].x < 30) {
                break spawnObstacle;
              }
            }
            int offsetIndex = AssetLoader.randomInt(0, 1);

              GameCanvas.obstacles[i].setup(GameCanvas.bird.x + 120,
                GameCanvas.offsetTable[offsetIndex]
                  + GameCanvas.obstacles[i].dy, (byte) 0, (byte) 0, 16, 19);
            // Breaking after one placement keeps it to one obstacle per update.
            break;
          }
      }

      // 随机生成新的道具
      for (int i = 0; i < GameCanvas.props.length
              && AssetLoader.randomInt(0, 15) == 0; i++) {
          // Props use the same scheme with gaps 200 and 30; a blocked check returns, which ends
          // update.
          if (!GameCanvas.props[i].active) {
            for (int j = 0; j < GameCanvas.props.length; j++) {
              if (GameCanvas.props[j].active
                      && GameCanvas.bird.x + 120 - GameCanvas.props[j].x < 200) {
                return;
              }
            }

            for (int j = 0; j < GameCanvas.obstacles.length; j++) {
              if (GameCanvas.obstacles[j].active
                      && GameCanvas.bird.x + 120 - GameCanvas.obstacles[j].x < 30) {
                return;
              }
            }

            int offsetIndex = AssetLoader.randomInt(0, 1);
              GameCanvas.props[i].setup(GameCanvas.bird.x + 120,
                      GameCanvas.offsetTable[offsetIndex], (byte) 0,
                      (byte) AssetLoader.randomInt(0, 3));
            break;
          }
      }
  }

  /**
   * Reports 2 in the lower lane and 0 otherwise, separately from the type field used for frame
   * lookups.
   */
  final int getType() {
    if (inLowerLane) {
      return 2;
    } else {
      return 0;
    }
  }
}
