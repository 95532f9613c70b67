// Stands in for MagicIndicator (not available): IPagerIndicator, the navigator's indicator (the
// app supplies none).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
