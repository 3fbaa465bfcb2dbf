package pts.LianShang.data;

import java.io.Serializable;

/**
 * 商品属性项
 */
public class PdcDetailBufItem implements Serializable {
}
